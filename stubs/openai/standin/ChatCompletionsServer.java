// Stand-in for an OpenAI-compatible chat-completions service, which can't be reached here. It
// listens on 127.0.0.1 and computes each answer from the request:
// - no "Authorization: Bearer <key>" header: 401;
// - the player's "!tool NAME {json}": that tool call;
// - the player asks to trade, buy or sell a thing: search_items for it, then on its result
//   propose_trade of the first item found for emeralds;
// - after any other tool result: a text that reports it;
// - an [EVENT] system message: a short reaction that names what was traded;
// - other player text: a reply that takes it up, signed with the villager's name from the prompt.
package openai.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Computes every reply with fixed rules over the request's messages instead of a model, and
 * numbers the tool-call ids from one counter shared by all requests, so ids keep rising until the
 * server is stopped.
 */
public final class ChatCompletionsServer {
    private static final Pattern VILLAGER_NAME = Pattern.compile("Your name is ([^.\\n]+)\\.");
    private static final Pattern TOOL_REQUEST = Pattern.compile("!tool\\s+(\\w+)\\s*(.*)", Pattern.DOTALL);
    private static final Pattern TRADE_REQUEST = Pattern.compile(
        "(?i)\\b(?:trade|buy|sell)\\b(?:\\s+(?:me|you|some|any|a|an|the|your|my|for|with|of))*\\s+([a-z_]+)");
    private static final Pattern TRADED = Pattern.compile("gave you (.+) and received (.+) in return");
    private static final Pattern FIRST_ITEM_FOUND = Pattern.compile("^(\\S+:\\S+) - ", Pattern.MULTILINE);
    private static final int EMERALD_PRICE = 5;

    private final HttpServer server;
    private final AtomicInteger callIds = new AtomicInteger();

    /** Starts on 127.0.0.1 at [port] (0: any free port). */
    public ChatCompletionsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (!exchange.getRequestURI().getPath().endsWith("/chat/completions")) {
                send(exchange, 404, error("Not found"));
            } else if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).isBlank()) {
                send(exchange, 401, error("Missing or empty API key"));
            } else {
                JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject message = answer(request.getAsJsonArray("messages"));
                JsonObject choice = new JsonObject();
                choice.addProperty("index", 0);
                choice.add("message", message);
                choice.addProperty("finish_reason", message.has("tool_calls") ? "tool_calls" : "stop");
                // The response carries only object, model and choices, while the real service also
                // sends fields such as id, created and usage.
                JsonObject response = new JsonObject();
                response.addProperty("object", "chat.completion");
                response.add("model", request.get("model"));
                response.add("choices", new JsonArray());
                response.getAsJsonArray("choices").add(choice);
                send(exchange, 200, response);
            }
        }
    }

    /**
     * Only the messages are read; tools, temperature and other request settings are ignored here,
     * while in the real service they shape the output.
     */
    private JsonObject answer(JsonArray messages) {
        Matcher nameMatch = VILLAGER_NAME.matcher(contentOf(messages.get(0)));
        String villager = nameMatch.find() ? nameMatch.group(1) : "a villager";
        JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
        String role = last.get("role").getAsString();
        String content = contentOf(last);

        if (role.equals("user")) {
            Matcher tool = TOOL_REQUEST.matcher(content.trim());
            if (tool.matches()) return toolCall(tool.group(1), tool.group(2).isBlank() ? "{}" : tool.group(2));
            Matcher trade = TRADE_REQUEST.matcher(content);
            if (trade.find()) {
                JsonObject query = new JsonObject();
                query.addProperty("query", trade.group(1).toLowerCase());
                return toolCall("search_items", query.toString());
            }
            return text("\"" + content.trim() + "\", you say? How interesting! - " + villager);
        }
        if (role.equals("tool")) {
            Matcher found = FIRST_ITEM_FOUND.matcher(content);
            if (lastToolCalled(messages).equals("search_items") && lastPlayerMessageIsTrade(messages) && found.find()) {
                return toolCall("propose_trade", proposal(found.group(1)).toString());
            }
            return text("I did what you asked: " + toolResults(messages) + " - " + villager);
        }
        Matcher traded = TRADED.matcher(content);
        if (content.startsWith("[EVENT]") && traded.find()) {
            return text("Thank you for the " + traded.group(1) + "! Enjoy the " + traded.group(2) + ". - " + villager);
        }
        return text("Hm? - " + villager);
    }

    private static String contentOf(JsonElement message) {
        JsonElement content = message.getAsJsonObject().get("content");
        return content == null || content.isJsonNull() ? "" : content.getAsString();
    }

    private static String lastToolCalled(JsonArray messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject message = messages.get(i).getAsJsonObject();
            if (message.has("tool_calls")) {
                return message.getAsJsonArray("tool_calls").get(0).getAsJsonObject().getAsJsonObject("function").get("name").getAsString();
            }
        }
        return "";
    }

    private static boolean lastPlayerMessageIsTrade(JsonArray messages) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject message = messages.get(i).getAsJsonObject();
            if (message.get("role").getAsString().equals("user")) {
                String content = contentOf(message);
                return !content.trim().startsWith("!tool") && TRADE_REQUEST.matcher(content).find();
            }
        }
        return false;
    }

    /** The results of the tool calls since the model's last message. */
    private static String toolResults(JsonArray messages) {
        StringBuilder results = new StringBuilder();
        for (int i = messages.size() - 1; i >= 0 && messages.get(i).getAsJsonObject().get("role").getAsString().equals("tool"); i--) {
            results.insert(0, (results.length() > 0 ? " / " : "") + contentOf(messages.get(i)).replace('\n', ','));
        }
        return results.toString();
    }

    private static JsonObject proposal(String itemId) {
        JsonObject price = stack("minecraft:emerald", EMERALD_PRICE);
        JsonObject trade = new JsonObject();
        trade.add("villager_receives", new JsonArray());
        trade.getAsJsonArray("villager_receives").add(price);
        trade.add("player_receives", stack(itemId, 1));
        JsonObject arguments = new JsonObject();
        arguments.add("trades", new JsonArray());
        arguments.getAsJsonArray("trades").add(trade);
        return arguments;
    }

    private static JsonObject stack(String itemId, int quantity) {
        JsonObject stack = new JsonObject();
        stack.addProperty("item", itemId);
        stack.addProperty("quantity", quantity);
        return stack;
    }

    private JsonObject toolCall(String name, String arguments) {
        JsonObject function = new JsonObject();
        function.addProperty("name", name);
        function.addProperty("arguments", arguments);
        JsonObject call = new JsonObject();
        call.addProperty("id", "call_" + callIds.incrementAndGet());
        call.addProperty("type", "function");
        call.add("function", function);
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.add("tool_calls", new JsonArray());
        message.getAsJsonArray("tool_calls").add(call);
        return message;
    }

    private static JsonObject text(String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", content);
        return message;
    }

    /**
     * The error object holds only a message, while the real service's error also has type, param
     * and code.
     */
    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
