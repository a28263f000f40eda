/*
 * Shows a printer FAQ as a clickable list of questions next to one question title and its answer.
 * Questions and answers come from two parallel string arrays, and only indices present in both are
 * used. Tapping a row calls showQuestion, which fills the text views and tells the adapter which
 * row to mark selected. onCreate must bind views and build the adapter before the first
 * showQuestion, since that method uses both.
 */
package com.ixsalia.print

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsalia.diamond.R
import com.ixsalia.ui.ActivityRoot
import java.util.ArrayList

class PrinterFaqHelpActivity : ActivityRoot() {

    private lateinit var rvQuestions: androidx.recyclerview.widget.RecyclerView
    private lateinit var tvQuestionTitle: TextView
    private lateinit var tvQuestionAnswer: TextView

    private lateinit var questions: Array<String>
    private lateinit var answers: Array<String>
    private var questionCount = 0

    private lateinit var questionAdapter: PrinterFaqQuestionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentViewSetCustomTitle(R.layout.activity_printer_faq_help)
        setTitleTextView(R.string.printer_faq_help_title)
        bindViews()
        loadQuestions()
        setupRecyclerView()
        showQuestion(0)
    }

    private fun bindViews() {
        rvQuestions = findViewById(R.id.rv_questions)!!
        tvQuestionTitle = findViewById(R.id.tv_question_title)!!
        tvQuestionAnswer = findViewById(R.id.tv_question_answer)!!
    }

    private fun loadQuestions() {
        questions = resources.getStringArray(R.array.printer_faq_questions)
        answers = resources.getStringArray(R.array.printer_faq_answers)
        // With 6 questions and 5 answers, questionCount is 5 and the sixth question never appears.
        questionCount = minOf(questions.size, answers.size)
    }

    private fun setupRecyclerView() {
        questionAdapter = PrinterFaqQuestionAdapter(
            buildQuestionList()
        ) { position ->
            showQuestion(position)
        }
        rvQuestions.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        rvQuestions.adapter = questionAdapter
    }

    private fun buildQuestionList(): List<String> {
        val list = ArrayList<String>(questionCount)
        for (index in 0 until questionCount) {
            list.add(questions[index])
        }
        return list
    }

    private fun showQuestion(position: Int) {
        // With no entries the text views are cleared and the adapter is never touched.
        if (questionCount <= 0) {
            tvQuestionTitle.text = ""
            tvQuestionAnswer.text = ""
            return
        }

        // Out-of-range positions fall back to the first entry: with 4 entries, position 7 shows
        // entry 0.
        val safePosition = if (position < 0 || position >= questionCount) {
            0
        } else {
            position
        }

        tvQuestionTitle.text = questions[safePosition]
        tvQuestionAnswer.text = unescapeNewlines(answers[safePosition])
        questionAdapter.setSelectedPosition(safePosition)
    }

    private fun unescapeNewlines(source: String?): String {
        // Turns each literal backslash followed by n in the resource text into a real line break;
        // a null source gives an empty string.
        return source?.replace("\\n", "\n") ?: ""
    }
}
