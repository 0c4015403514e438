// Stand-in backend: the people area (directory pictures, profiles, favorites, recruiting and
// invitations), answered from BackendData.
package backend;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PeopleRoutes implements ApiRoutes.Area {
    /** Where the employees' starting pictures lie, one PNG a employee id. */
    static final String PICTURES = "stubs/backend/pictures/";
    private static final Pattern PICTURE = Pattern.compile("employee/([^/]+)/picture");

    private final BackendData data;
    private final BackendServer server;
    /** Pictures uploaded since the start, by employee id. */
    private final Map<String, byte[]> uploaded = new HashMap<>();

    PeopleRoutes(BackendData data, BackendServer server) {
        this.data = data;
        this.server = server;
    }

    @Override
    public ApiRoutes.Response open(ApiRoutes.Request request) {
        Matcher matcher = PICTURE.matcher(request.path);
        if (request.method.equals("GET") && matcher.matches())
            return picture(matcher.group(1));
        return null;
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        return null;
    }

    private ApiRoutes.Response picture(String employeeId) {
        byte[] bytes;
        synchronized (data) {
            if (data.findEmployee(employeeId) == null)
                return ApiRoutes.error(404, "NotFound");
            bytes = uploaded.get(employeeId);
        }
        try {
            Path file = Paths.get(PICTURES, employeeId + ".png");
            if (bytes == null && Files.exists(file))
                bytes = Files.readAllBytes(file);
        } catch (IOException e) {
            return ApiRoutes.error(500, "InternalError");
        }
        return bytes == null ? ApiRoutes.error(404, "NotFound") : new ApiRoutes.Response(200, bytes, "image/png");
    }
}
