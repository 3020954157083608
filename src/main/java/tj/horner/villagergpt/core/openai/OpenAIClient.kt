/*
 * Sends one chat-completion request per call: the request is serialised with Gson, posted with a
 * bearer key, and the reply is parsed back. The HTTP client and Gson are created once and shared
 * by all calls.
 */
package tj.horner.villagergpt.core.openai

import com.google.gson.Gson
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.future.await

/**
 * Calls an OpenAI-compatible chat-completions endpoint at [baseUrl].
 */
class OpenAIClient(private val apiKey: String, baseUrl: String) {
    /**
     * Trailing slashes are trimmed first, so ".../v1/" and ".../v1" both give
     * ".../v1/chat/completions".
     */
    private val endpoint = URI.create(baseUrl.trimEnd('/') + "/chat/completions")
    private val httpClient = HttpClient.newHttpClient()
    private val gson = Gson()

    /**
     * An answer other than 2xx throws, with its status and body.
     */
    suspend fun createChatCompletion(request: ChatCompletionRequest): ChatCompletionResponse {
        val httpRequest = HttpRequest.newBuilder(endpoint)
            .header("Authorization", "Bearer $apiKey")
            .header("Content-Type", "application/json")
            .POST(HttpRequest.BodyPublishers.ofString(gson.toJson(request)))
            .build()
        // Awaiting the asynchronous send suspends the coroutine instead of blocking its thread.
        val response = httpClient.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofString()).await()
        if (response.statusCode() !in 200..299) {
            throw IOException("Chat completion failed with status ${response.statusCode()}: ${response.body()}")
        }
        // Only a 2xx body gets here to be parsed into the response type.
        return gson.fromJson(response.body(), ChatCompletionResponse::class.java)
    }
}
