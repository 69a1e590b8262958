package io.afu.sb.example;

import io.afu.common.exception.BaseException;
import io.afu.sb.annotations.auth.Permission;
import io.afu.sb.annotations.components.AsyncLogger;

import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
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
        Map<String, String> result = Map.of("greeting", "hello, " + name);
        asyncLogger.businessLog(getClass().getName(), "greet", new Object[]{name, request, file, response},
                result, UUID.randomUUID().toString());
        return result;
    }
}
