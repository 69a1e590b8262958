/*
 * Serves POST /api/greet behind the @Permission guard and builds a one-entry greeting map. It
 * hands the name, a snapshot of the request, the upload, the response, the result and a random
 * trace id to AsyncLogger before returning. RequestCopy reads the URI, method and headers while
 * still on the request thread, so the logger's later reads come from that snapshot.
 */
package io.afu.sb.example;

import io.afu.common.exception.BaseException;
import io.afu.sb.annotations.auth.Permission;
import io.afu.sb.annotations.components.AsyncLogger;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class GreetingController {

    @Autowired
    AsyncLogger asyncLogger;

    // BaseException comes from the @Permission guard when no request or no token is there.
    @Permission
    @PostMapping("/api/greet")
    public Map<String, String> greet(@RequestParam String name, HttpServletRequest request,
                                     @RequestParam(required = false) MultipartFile file,
                                     HttpServletResponse response) throws BaseException {
        // Map.of yields an immutable map, and for name=ann the response body is
        // {"greeting":"hello, ann"}.
        Map<String, String> result = Map.of("greeting", "hello, " + name);
        // AsyncLogger reads the request on another thread, after Tomcat has recycled it: hand a copy.
        asyncLogger.businessLog(getClass().getName(), "greet", new Object[]{name, new RequestCopy(request), file, response},
                result, UUID.randomUUID().toString());
        return result;
    }

    /**
     * Keeps the URI, method and headers that AsyncLogger reads.
     */
    static class RequestCopy extends HttpServletRequestWrapper {
        private final String uri;
        private final String method;
        private final Map<String, String> headers = new LinkedHashMap<>();

        /**
         * The snapshot is taken during construction, while the request is live. Any accessor not
         * overridden below still delegates through super to the original request.
         */
        RequestCopy(HttpServletRequest request) {
            super(request);
            uri = request.getRequestURI();
            method = request.getMethod();
            // Each name stores only the value getHeader returns for it, so a repeated header keeps
            // one value. The LinkedHashMap keeps the names in arrival order.
            for (String header : Collections.list(request.getHeaderNames())) {
                headers.put(header, request.getHeader(header));
            }
        }

        @Override
        public String getRequestURI() {
            return uri;
        }

        @Override
        public String getMethod() {
            return method;
        }

        @Override
        public Enumeration<String> getHeaderNames() {
            return Collections.enumeration(headers.keySet());
        }

        @Override
        public String getHeader(String name) {
            // The lookup matches the stored name exactly, case included, and gives null for an
            // unknown name.
            return headers.get(name);
        }
    }
}
