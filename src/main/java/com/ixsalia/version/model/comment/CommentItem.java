package com.ixsalia.version.model.comment;

/** One evaluation of a version: the star rating and the text that DoEvaluateActivity sent (EvaluationRequest). */
public class CommentItem {
    public String ranks;
    public String titles;
}
