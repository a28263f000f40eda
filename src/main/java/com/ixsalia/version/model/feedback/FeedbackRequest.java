package com.ixsalia.version.model.feedback;

/** Feedback on a version (its type and text), as VersionService.submitFeedback posts it. */
public class FeedbackRequest {
    public final String versionId;
    public final String submitType;
    public final String feedbackContent;

    public FeedbackRequest(String versionId, String submitType, String feedbackContent) {
        this.versionId = versionId;
        this.submitType = submitType;
        this.feedbackContent = feedbackContent;
    }
}
