package com.ixsalia.version.model.comment;

/** The server's answer to a comment information request: the evaluation in its message field. */
public class CommentListResponse {
    public CommentItem message;
}
