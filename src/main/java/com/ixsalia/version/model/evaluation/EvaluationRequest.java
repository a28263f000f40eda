package com.ixsalia.version.model.evaluation;

/** An evaluation of a version: its star rating and text, as VersionService.submitEvaluation posts it. */
public class EvaluationRequest {
    public final String versionId;
    public final String ranks;
    public final String titles;

    public EvaluationRequest(String versionId, String ranks, String titles) {
        this.versionId = versionId;
        this.ranks = ranks;
        this.titles = titles;
    }
}
