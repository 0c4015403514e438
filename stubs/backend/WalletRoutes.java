// Stand-in backend: the wallet and rewards area. Each employee's points balance, the moves of
// points (kudos, transfers, gift cards, custom rewards), the gift card catalog and the custom
// rewards, all kept under the data file's "wallet" key; redeeming and transferring move points.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WalletRoutes implements ApiRoutes.Area {
    private static final Pattern TRANSACTION = Pattern.compile("employee/me/wallet/transaction/([^/]+)");
    private static final Pattern REDEMPTION = Pattern.compile("redeem-point/([^/]+)");

    private final BackendData data;

    WalletRoutes(BackendData data) {
        this.data = data;
    }

    @Override
    public ApiRoutes.Response api(ApiRoutes.Request request) {
        synchronized (data) {
            return route(request);
        }
    }

    private ApiRoutes.Response route(ApiRoutes.Request request) {
        String me = BackendData.str(request.employee, "id");
        Matcher matcher;
        switch (request.method + " " + request.path) {
            case "GET employee/me/wallet":
                JsonObject wallet = new JsonObject();
                wallet.addProperty("points", points(me));
                return ApiRoutes.ok(wallet);
            case "GET employee/me/wallet/transaction":
                return ApiRoutes.ok(transactions(me, request.param("page"), request.param("after"), request.param("before")));
            case "GET reward/catalog":
                return ApiRoutes.ok(wallet().get("giftCards"));
            case "GET custom-reward/active":
                JsonArray active = new JsonArray();
                for (JsonElement reward : wallet().getAsJsonArray("customRewards"))
                    if (inStock(reward.getAsJsonObject()))
                        active.add(reward);
                return ApiRoutes.ok(active);
            case "GET redeem-point":
                return ApiRoutes.ok(redemptions(me, request.param("pageIndex"), request.param("pageSize")));
            case "POST reward/gift-card":
                return buyGiftCard(me, request.json());
            case "POST custom-reward/redeem":
                return redeemReward(me, request.json());
            case "POST reward/co-worker":
                return transfer(request.employee, request.json());
            default:
                break;
        }
        if ((matcher = TRANSACTION.matcher(request.path)).matches() && request.method.equals("GET")) {
            JsonObject transaction = BackendData.find(wallet().getAsJsonArray("transactions"), matcher.group(1));
            return transaction == null || !me.equals(BackendData.str(transaction, "employeeId"))
                    ? ApiRoutes.error(404, "NotFound") : ApiRoutes.ok(view(transaction));
        }
        if ((matcher = REDEMPTION.matcher(request.path)).matches() && request.method.equals("GET")) {
            JsonObject redemption = BackendData.find(wallet().getAsJsonArray("redemptions"), matcher.group(1));
            return redemption == null || !me.equals(BackendData.str(redemption, "employeeId"))
                    ? ApiRoutes.error(404, "NotFound") : ApiRoutes.ok(redemption);
        }
        return null;
    }

    private JsonObject wallet() {
        return data.node("wallet").getAsJsonObject();
    }

    int points(String employeeId) {
        JsonObject balances = wallet().getAsJsonObject("points");
        return balances.has(employeeId) ? balances.get(employeeId).getAsInt() : 0;
    }

    /** Adds (or, negative, takes) points and records the move in the employee's history. */
    JsonObject move(String employeeId, int points, String type, String brand, String otherEmployeeId, JsonObject detail) {
        wallet().getAsJsonObject("points").addProperty(employeeId, points(employeeId) + points);
        JsonObject transaction = detail == null ? new JsonObject() : detail.deepCopy();
        transaction.addProperty("id", "trans-" + UUID.randomUUID());
        transaction.addProperty("employeeId", employeeId);
        transaction.addProperty("type", type);
        if (points > 0)
            transaction.addProperty("pointsTransactionType", "Deposit");
        transaction.addProperty("points", Math.abs(points));
        if (brand != null)
            transaction.addProperty("brand", brand);
        if (otherEmployeeId != null)
            transaction.addProperty("associatedEmployeeId", otherEmployeeId);
        String now = BackendData.formatDate(new Date());
        transaction.addProperty("createdOn", now);
        transaction.addProperty("updatedOn", now);
        wallet().getAsJsonArray("transactions").add(transaction);
        return transaction;
    }

    /** Newest first; "after" gives the newer ones, "before" the older ones, "page" is the page size. */
    private JsonObject transactions(String employeeId, String page, String after, String before) {
        Date afterDate = after == null ? null : BackendData.parseDate(after);
        Date beforeDate = before == null ? null : BackendData.parseDate(before);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : wallet().getAsJsonArray("transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            Date on = BackendData.parseDate(BackendData.str(transaction, "updatedOn"));
            if (employeeId.equals(BackendData.str(transaction, "employeeId"))
                    && (afterDate == null || on.after(afterDate)) && (beforeDate == null || on.before(beforeDate)))
                mine.add(transaction);
        }
        mine.sort((a, b) -> BackendData.parseDate(BackendData.str(b, "updatedOn"))
                .compareTo(BackendData.parseDate(BackendData.str(a, "updatedOn"))));
        int size = parse(page, 20);
        JsonObject result = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = 0; i < Math.min(size, mine.size()); i++)
            items.add(view(mine.get(i)));
        result.add("items", items);
        result.addProperty("itemsLeft", mine.size() > size);
        result.addProperty("lastUpdatedOn", BackendData.formatDate(new Date()));
        return result;
    }

    private JsonObject view(JsonObject transaction) {
        JsonObject view = transaction.deepCopy();
        if (transaction.has("associatedEmployeeId")) {
            JsonObject other = new JsonObject();
            other.addProperty("id", BackendData.str(transaction, "associatedEmployeeId"));
            view.add("associatedEmployee", other);
        }
        return view;
    }

    private JsonObject redemptions(String employeeId, String pageIndex, String pageSize) {
        List<JsonObject> mine = new ArrayList<>();
        JsonArray all = wallet().getAsJsonArray("redemptions");
        for (int i = all.size() - 1; i >= 0; i--)
            if (employeeId.equals(BackendData.str(all.get(i).getAsJsonObject(), "employeeId")))
                mine.add(all.get(i).getAsJsonObject());
        int size = parse(pageSize, 20), index = parse(pageIndex, 0);
        JsonObject result = new JsonObject();
        JsonArray items = new JsonArray();
        for (int i = index * size; i < Math.min((index + 1) * size, mine.size()); i++)
            items.add(mine.get(i));
        result.add("items", items);
        result.addProperty("itemsLeft", mine.size() > (index + 1) * size);
        result.addProperty("totalCount", mine.size());
        return result;
    }

    /** {rewardId, points}: the card's value must be one it is sold for and within the balance. */
    private ApiRoutes.Response buyGiftCard(String employeeId, JsonObject body) {
        String rewardId = BackendData.str(body, "rewardId");
        int points = body.has("points") ? body.get("points").getAsInt() : 0;
        for (JsonElement brandElement : wallet().getAsJsonArray("giftCards")) {
            JsonObject brand = brandElement.getAsJsonObject();
            for (JsonElement rewardElement : brand.getAsJsonArray("rewards")) {
                JsonObject reward = rewardElement.getAsJsonObject();
                if (!reward.get("id").getAsString().equals(rewardId))
                    continue;
                int price = reward.get("price").getAsInt();
                boolean fits = price > 0 ? points == price
                        : points >= reward.get("minPrice").getAsInt() && points <= reward.get("maxPrice").getAsInt();
                if (!reward.get("available").getAsBoolean() || !fits)
                    return ApiRoutes.error(400, "InvalidReward");
                if (points > points(employeeId))
                    return ApiRoutes.error(400, "NotEnoughPoints");
                String orderId = "order-" + UUID.randomUUID();
                JsonObject detail = new JsonObject();
                JsonObject order = new JsonObject();
                order.addProperty("orderId", orderId);
                JsonObject brandView = new JsonObject();
                brandView.addProperty("name", BackendData.str(brand, "name"));
                brandView.addProperty("image", BackendData.str(brand, "imageUrl"));
                order.add("brand", brandView);
                detail.add("reward", order);
                move(employeeId, -points, "GiftCard", BackendData.str(brand, "name"), null, detail);
                JsonObject giftCardOrder = new JsonObject();
                giftCardOrder.addProperty("orderId", orderId);
                giftCardOrder.addProperty("brandName", BackendData.str(brand, "name"));
                giftCardOrder.addProperty("imageUrl", BackendData.str(brand, "imageUrl"));
                JsonObject redemption = redemption(employeeId, points, 1);
                redemption.add("giftCardOrder", giftCardOrder);
                JsonObject answer = new JsonObject();
                answer.addProperty("orderId", orderId);
                answer.addProperty("points", points);
                return ApiRoutes.ok(answer);
            }
        }
        return ApiRoutes.error(404, "NotFound");
    }

    /** {customRewardId, quantity}: as many as are in stock, paid for with the balance. */
    private ApiRoutes.Response redeemReward(String employeeId, JsonObject body) {
        JsonObject reward = BackendData.find(wallet().getAsJsonArray("customRewards"), BackendData.str(body, "customRewardId"));
        int quantity = parse(BackendData.str(body, "quantity"), 0);
        if (reward == null)
            return ApiRoutes.error(404, "NotFound");
        if (quantity <= 0 || !reward.get("unlimited").getAsBoolean() && quantity > reward.get("quantityInStock").getAsInt())
            return errorMessage("The reward is out of stock.");
        int cost = (int) Math.round(reward.get("cost").getAsDouble()) * quantity;
        if (cost > points(employeeId))
            return errorMessage("You don't have enough points.");
        if (!reward.get("unlimited").getAsBoolean())
            reward.addProperty("quantityInStock", reward.get("quantityInStock").getAsInt() - quantity);
        JsonObject detail = new JsonObject();
        JsonObject custom = new JsonObject();
        custom.addProperty("id", BackendData.str(reward, "id"));
        custom.addProperty("brandName", BackendData.str(reward, "name"));
        custom.addProperty("quantity", quantity);
        detail.add("customReward", custom);
        move(employeeId, -cost, "CustomReward", BackendData.str(reward, "name"), null, detail);
        redemption(employeeId, cost, quantity).add("customReward", reward.deepCopy());
        return ApiRoutes.noContent();
    }

    /** {employeeId, points, message}: from the signed-in employee's balance to a co-worker's. */
    private ApiRoutes.Response transfer(JsonObject from, JsonObject body) {
        String fromId = BackendData.str(from, "id"), toId = BackendData.str(body, "employeeId");
        int points = body.has("points") ? body.get("points").getAsInt() : 0;
        JsonObject to = toId == null ? null : data.findEmployee(toId);
        if (to == null || toId.equals(fromId) || !to.get("isActive").getAsBoolean())
            return ApiRoutes.error(404, "NotFound");
        if (points <= 0 || points > points(fromId))
            return ApiRoutes.error(400, "NotEnoughPoints");
        JsonObject detail = new JsonObject();
        detail.addProperty("message", BackendData.str(body, "message"));
        move(fromId, -points, "TransferPoints", null, toId, detail);
        move(toId, points, "ReceivePoints", null, fromId, detail);
        return ApiRoutes.noContent();
    }

    private JsonObject redemption(String employeeId, int points, int quantity) {
        JsonObject redemption = new JsonObject();
        redemption.addProperty("id", "redeem-" + UUID.randomUUID());
        redemption.addProperty("employeeId", employeeId);
        redemption.addProperty("status", "Completed");
        redemption.addProperty("quantity", quantity);
        redemption.addProperty("points", points);
        String now = BackendData.formatDate(new Date());
        redemption.addProperty("createdOn", now);
        redemption.addProperty("updatedOn", now);
        wallet().getAsJsonArray("redemptions").add(redemption);
        return redemption;
    }

    private static boolean inStock(JsonObject reward) {
        return reward.get("unlimited").getAsBoolean() || reward.get("quantityInStock").getAsDouble() > 0;
    }

    private static ApiRoutes.Response errorMessage(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("errorMessage", message);
        return new ApiRoutes.Response(400, body);
    }

    private static int parse(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }
}
