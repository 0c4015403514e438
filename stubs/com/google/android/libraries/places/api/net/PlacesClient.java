// Stand-in for Google Places' PlacesClient: findCurrentPlace answers from a JSON file of places
// (system property places.data, else places.json on the class path, else stubs/places.json).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In the Places SDK, PlacesClient is an interface whose instances come from Places.createClient.
 * Here it is a plain class.
 */
public class PlacesClient {
    public Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request) {
        try {
            List<Place.Field> fields = request.getPlaceFields();
            List<PlaceLikelihood> likelihoods = new ArrayList<>();
            for (JsonElement element : readPlaces()) {
                JsonObject item = element.getAsJsonObject();
                Place place = new Place(
                        fields.contains(Place.Field.ID) ? string(item, "id") : null,
                        fields.contains(Place.Field.NAME) ? string(item, "name") : null,
                        fields.contains(Place.Field.ADDRESS) ? string(item, "address") : null,
                        fields.contains(Place.Field.RATING) && item.has("rating") ? item.get("rating").getAsDouble() : null);
                likelihoods.add(new PlaceLikelihood(place, item.has("likelihood") ? item.get("likelihood").getAsDouble() : 0));
            }
            Collections.sort(likelihoods, (a, b) -> Double.compare(b.getLikelihood(), a.getLikelihood()));
            // The task is already complete when it is returned. The SDK's task completes later,
            // after a request to the Places service.
            return Tasks.forResult(new FindCurrentPlaceResponse(likelihoods));
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private static String string(JsonObject item, String name) {
        return item.has(name) && !item.get(name).isJsonNull() ? item.get(name).getAsString() : null;
    }

    private static JsonArray readPlaces() throws IOException {
        String path = System.getProperty("places.data");
        InputStream in = path != null ? new FileInputStream(path) : PlacesClient.class.getResourceAsStream("/places.json");
        if (in == null) in = new FileInputStream("stubs/places.json");
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }
}
