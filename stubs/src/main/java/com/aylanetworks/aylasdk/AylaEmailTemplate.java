// Stand-in for the Ayla SDK's AylaEmailTemplate (com.aylanetworks.aylasdk), which no registry serves; written from this project's callers.
package com.aylanetworks.aylasdk;

/** Which e-mail the user service sends (sign-up confirmation, password reset). */
public class AylaEmailTemplate {

    private String emailTemplateId;
    private String emailSubject;
    private String emailBodyHtml;

    public void setEmailTemplateId(String emailTemplateId) {
        this.emailTemplateId = emailTemplateId;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public void setEmailBodyHtml(String emailBodyHtml) {
        this.emailBodyHtml = emailBodyHtml;
    }

    /** Adds the template fields to a request body, as the user service reads them. */
    void addTo(com.google.gson.JsonObject body) {
        if (emailTemplateId != null) {
            body.addProperty("email_template_id", emailTemplateId);
        }
        if (emailSubject != null) {
            body.addProperty("email_subject", emailSubject);
        }
        if (emailBodyHtml != null) {
            body.addProperty("email_body_html", emailBodyHtml);
        }
    }
}
