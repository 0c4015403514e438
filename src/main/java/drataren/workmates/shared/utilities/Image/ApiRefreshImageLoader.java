package drataren.workmates.shared.utilities.Image;

import android.widget.ImageView;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.shared.utilities.FileHelper;

/**
 * Loads an API image afresh: the memory cache is skipped and, when online, the file is downloaded
 * again over the cached copy, so an image replaced on the server (such as a new profile picture)
 * is shown.
 */
class ApiRefreshImageLoader extends ApiImageLoader {
    public ApiRefreshImageLoader(ImageView view, String keyUrl, FileHelper.Directory direct) {
        super(view, keyUrl, direct);
    }

    @Override
    protected Object getObject(String keyCache) {
        return null;
    }

    @Override
    protected Object loadImage(int width, int height) {
        if (_url != null && !ApplicationState.isOffline() && !cancellation.isCancel)
            downloadFile();
        return super.loadImage(width, height);
    }
}
