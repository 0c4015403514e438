/*
 * Serializable record that pairs an attachment's id and size with a local file path and a
 * download-complete flag; only the path and the flag change after construction.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

/**
 * Download state of one attachment, kept by AttachmentStore.
 */
public class AttachmentInfo implements Serializable {
    public final String id;
    public final long sizeInBytes;
    public String filePath;
    public boolean isDownLoadCompleted;

    public AttachmentInfo(Attachment attachment, String filePath) {
        this.id = attachment.id;
        this.sizeInBytes = attachment.sizeInBytes;
        this.filePath = filePath;
    }

    public String getId() {
        return id;
    }
}
