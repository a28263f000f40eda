/*
 * Opens the printer FAQ from the kitchen print setting's title bar help button and checks which
 * question is shown. The captured intent builds PrinterFaqHelpActivity, which opens with the first
 * question in its title and answer views. Once the questions RecyclerView has laid out its rows,
 * tapping the row at position 2 replaces both views' text with that question's.
 */
package com.ixsalia.print;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsalia.diamond.R;
import com.ixsalia.pos.settings.KitchenPrintSetting;
import com.ixsalia.start.StartProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Printer help: the kitchen print setting's help button opens the printer questions; the first one's answer
 * shows, and a tapped question shows its own answer (its line breaks kept).
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterFaqHelpTest {

    @Test
    public void theHelpButtonOpensTheQuestionsAndATappedOneShowsItsAnswer() throws Exception {
        KitchenPrintSetting setting = Robolectric.buildActivity(KitchenPrintSetting.class).setup().get();
        setting.findViewById(R.id.ui_titlebar_help_btn).performClick();
        Intent help = shadowOf(setting).getNextStartedActivity();
        assertEquals(PrinterFaqHelpActivity.class.getName(), help.getComponent().getClassName());

        PrinterFaqHelpActivity faq = Robolectric.buildActivity(PrinterFaqHelpActivity.class, help).setup().get();
        TextView title = faq.findViewById(R.id.tv_question_title);
        TextView answer = faq.findViewById(R.id.tv_question_answer);
        assertEquals("The printer prints nothing", title.getText().toString());

        RecyclerView questions = faq.findViewById(R.id.rv_questions);
        // waitForRows comes first because findViewHolderForAdapterPosition returns null for a
        // position that has no laid-out row.
        StartProgram.waitForRows(questions);
        questions.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("The network printer is not found", title.getText().toString());
        // The expected answer contains a newline, so the screen must keep the answer's line break.
        assertEquals("The printer and this device must be on the same network.\n"
                + "Print the printer's self-test page to read its IP address and enter it by hand.", answer.getText().toString());
    }
}
