// Stand-in backend, the files of posts: their photos, video and article thumbnails (resource/{id}),
// videos (resource/stream/{id}) and, for a signed-in reader, attachments (resource/attachment/{id}),
// each a small file kept in stubs/backend/media/ and named by id in "mediaFiles" and
// "attachmentFiles". A post's article that points at one of them ("resource/...") is given out
// as a whole URL of this server.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

class MediaRoutes implements ApiRoutes.Area {
    static final String MEDIA = "stubs/backend/media/";

    private final BackendData data;

    MediaRoutes(BackendData data, BackendServer server) {
        this.data = data;
        synchronized (data) {
            for (JsonElement item : data.array("posts")) {
                JsonObject article = item.getAsJsonObject().getAsJsonObject("articleDetails");
                for (String key : new String[]{"imageUrl", "articleUrl"})
                    if (article != null && BackendData.str(article, key) != null && BackendData.str(article, key).startsWith("resource/"))
                        article.addProperty(key, server.getApiRoot() + BackendData.str(article, key));
            }
        }
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        if (!request.method.equals("GET") || !request.path.startsWith("resource/attachment/"))
            return null;
        String id = request.path.substring("resource/attachment/".length());
        synchronized (data) {
            boolean attached = false;
            for (JsonElement post : data.array("posts")) {
                JsonElement attachments = post.getAsJsonObject().get("attachments");
                for (int i = 0; attachments != null && attachments.isJsonArray() && i < attachments.getAsJsonArray().size(); i++)
                    attached |= id.equals(BackendData.str(attachments.getAsJsonArray().get(i).getAsJsonObject(), "id"));
            }
            return attached ? file("attachmentFiles", id) : ApiRoutes.error(404, "NotFound");
        }
    }

    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        if (!request.method.equals("GET") || !request.path.startsWith("resource/") || request.path.startsWith("resource/attachment/"))
            return null;
        String id = request.path.substring(request.path.startsWith("resource/stream/") ? "resource/stream/".length() : "resource/".length());
        synchronized (data) {
            return data.get("mediaFiles").getAsJsonObject().has(id) ? file("mediaFiles", id) : null;
        }
    }

    /** The kept file of that id, with the content type of its name. */
    private ApiRoutes.Response file(String key, String id) {
        String name = BackendData.str(data.get(key).getAsJsonObject(), id);
        if (name == null)
            return ApiRoutes.error(404, "NotFound");
        String extension = name.substring(name.lastIndexOf('.') + 1);
        String type = extension.equals("txt") ? "text/plain" : extension.equals("mp4") ? "video/mp4"
                : extension.equals("pdf") ? "application/pdf" : "image/" + extension;
        try {
            return new ApiRoutes.Response(200, Files.readAllBytes(Paths.get(MEDIA, name)), type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
