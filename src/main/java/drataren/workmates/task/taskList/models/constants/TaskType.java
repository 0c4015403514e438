/*
 * Enumerates task kinds. Each constant carries a fixed string, returned by getName, that differs
 * in case from the constant's own name().
 */
package drataren.workmates.task.taskList.models.constants;

public enum TaskType
{
    NONE("None"),
    APPROVAL("Approval"),
    SIMPLE("Simple"),
    PLAIN("Plain"),
    VIDEO("Video"),
    ACKNOWLEDGEMENT_FORM("AcknowledgementForm"),
    EVERIFY("EVerify"),
    ASSETS("Assets"),
    FORM("Form"),
    BACKGROUND_CHECK("BackgroundCheck"),
    DOCUMENT_REQUEST("DocumentRequest"),
    WOTC_SURVEY("WotcSurvey"),
    ADP_CREATE_WORKER("AdpCreateWorker"),
    VERIFY_WOTC_SURVEY("VerifyWotcSurvey"),
    HRC_API_BACKGROUND_CHECK("HrcApiBackgroundCheck"),
    REVIEW("Review");

    /**
     * Set once by the constructor. It is separate from Enum's name(), which still returns the
     * upper-case constant name.
     */
    private String name;

    TaskType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
