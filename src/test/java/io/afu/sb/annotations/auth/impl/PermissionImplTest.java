/*
 * Starts the example application on a random port and drives the @Permission guard through real
 * HTTP posts. Each test checks the status and body for the allowed, refused, missing-token and
 * failing cases. post() sends name=ann and an optional token header. FailingController is imported
 * to add an endpoint whose own BaseException can be told apart from a refusal. One test calls the
 * controller bean directly, outside any HTTP request.
 */
package io.afu.sb.annotations.auth.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.afu.common.constant.ConstantEnum;
import io.afu.common.exception.BaseException;
import io.afu.sb.annotations.auth.Permission;
import io.afu.sb.example.ExampleApplication;
import io.afu.sb.example.GreetingController;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@Import(PermissionImplTest.FailingController.class)
class PermissionImplTest {

    /**
     * The expected refusal body carries code 401 and the message of API_HAS_NO_PERMISSION, in that
     * field order.
     */
    static final String REFUSED = "{\"code\":401,\"message\":\"no permission for this API\"}";

    @RestController
    static class FailingController {
        @Permission
        @PostMapping("/api/fail")
        public String fail() throws BaseException {
            throw new BaseException(ConstantEnum.API_HAS_NO_PERMISSION);
        }
    }

    @LocalServerPort
    int port;

    @Autowired
    GreetingController greetingController;

    HttpResponse<String> post(String uri, String token) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + uri + "?name=ann"))
                .POST(HttpRequest.BodyPublishers.noBody());
        // A null token leaves the header out entirely, while an empty string sends the header with
        // an empty value, and the missing-token test covers both.
        if (token != null) {
            request.header("token", token);
        }
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void allowedTokenGetsTheEndpointsResponse() throws Exception {
        HttpResponse<String> response = post("/api/greet", "api-token");
        assertEquals(200, response.statusCode());
        assertEquals("{\"greeting\":\"hello, ann\"}", response.body());
    }

    @Test
    void refusalsBecomeA401JsonBody() throws Exception {
        // AuthService returns false, AuthService throws.
        for (String token : new String[]{"admin-token", "unknown"}) {
            HttpResponse<String> response = post("/api/greet", token);
            assertEquals(401, response.statusCode(), token);
            assertEquals(REFUSED, response.body(), token);
        }
    }

    @Test
    void allowedMethodsOwnExceptionIsNotTurnedIntoA401() throws Exception {
        HttpResponse<String> response = post("/api/fail", "api-token");
        // A 500 with a path field shows that the guard let the call through. The method's
        // BaseException then reached Spring's default error response rather than becoming a 401.
        assertEquals(500, response.statusCode());
        assertTrue(response.body().contains("\"path\":\"/api/fail\""), response.body());
    }

    @Test
    void missingOrEmptyTokenFailsWithSpringsErrorResponse() throws Exception {
        for (String token : new String[]{null, ""}) {
            HttpResponse<String> response = post("/api/greet", token);
            assertEquals(500, response.statusCode());
            assertTrue(response.body().contains("\"error\":\"Internal Server Error\""), response.body());
        }
    }

    @Test
    void callWithoutBoundRequestIsRefused() {
        // The bean is called directly, so no request is bound to the thread, and the guard must
        // throw instead of running greet.
        assertThrows(BaseException.class, () -> greetingController.greet("ann", null, null, null));
    }
}
