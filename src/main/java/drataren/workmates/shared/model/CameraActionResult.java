/*
 * Carries a picker outcome as an action plus a list of paths and a list of file details. The
 * single-path constructor fills both lists for the one-file case.
 */
package drataren.workmates.shared.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the photo picker returned: the action chosen and the files picked.
 */
public class CameraActionResult {
    public enum CameraAction {
        Edit, Remove, Choose_File, Take_Photo
    }

    public final CameraAction action;
    public final List<String> filePaths;
    public final List<SelectFileInfo> fileInfos;

    public CameraActionResult(CameraAction action, String filePath) {
        // singletonList is fixed-size, so adding to filePaths made by this constructor throws.
        // fileInfos starts empty and can grow.
        this(action, Collections.singletonList(filePath), new ArrayList<SelectFileInfo>());
    }

    public CameraActionResult(CameraAction action, List<String> filePaths, List<SelectFileInfo> fileInfos) {
        this.action = action;
        this.filePaths = filePaths;
        this.fileInfos = fileInfos;
    }
}
