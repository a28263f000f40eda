package com.ixsalia.version.model.evaluation;

/** The server's answer to an evaluation: msg_no 0 is success. */
public class EvaluationResponse {
    public int msg_no;
}
