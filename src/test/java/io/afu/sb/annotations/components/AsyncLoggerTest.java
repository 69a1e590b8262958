/*
 * Posts a multipart greet call with an allowed token and waits for AsyncLogger's output block. It
 * then checks the block's layout, the thread that wrote it and what the parameter line hides. The
 * file part overrides getFilename so that the form part carries a filename and binds to the
 * MultipartFile parameter.
 */
package io.afu.sb.annotations.components;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.afu.sb.example.ExampleApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;

@SpringBootTest(classes = ExampleApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class AsyncLoggerTest {

    @Autowired
    TestRestTemplate rest;

    @Test
    void logsOneBlockPerCallOnAnotherThread(CapturedOutput output) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.set("token", "api-token");
        LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("name", "ann");
        form.add("file", new ByteArrayResource("FILE-CONTENT".getBytes()) {
            @Override
            public String getFilename() {
                return "up.txt";
            }
        });
        assertEquals(200, rest.postForEntity("/api/greet", new HttpEntity<>(form, headers), String.class).getStatusCodeValue());
        // Polls up to 100 times at 50 ms intervals, about five seconds, for the end marker,
        // because the log is written on another thread. On a timeout, the find below fails and
        // prints the whole output.
        for (int i = 0; i < 100 && !output.getOut().contains("AsyncLogger:********************************end"); i++) {
            Thread.sleep(50);
        }

        // Group 1 captures the thread name from the log prefix and group 2 captures the parameter
        // list. The trace id must be 36 hex-and-dash characters, the shape of the random UUID.
        Matcher block = Pattern.compile("\\[\\s*([^\\]]+)\\] i\\.a\\.s\\.a\\.components\\.AsyncLogger\\s*: \\r?\\n"
                + "AsyncLogger:\\*+start\\r?\\n"
                + "跟踪id:\\[[0-9a-f-]{36}\\]-执行时间:\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\]\\r?\\n"
                + "执行方法:\\[io\\.afu\\.sb\\.example\\.GreetingController\\.greet\\]\\r?\\n"
                + "输入参数:\\[(.*)\\]\\r?\\n"
                + "返回参数:\\[\\{\"greeting\":\"hello, ann\"\\}\\]\\r?\\n"
                + "AsyncLogger:\\*+end").matcher(output.getOut());
        assertTrue(block.find(), output.getOut());
        // Tomcat's request threads are named http-nio-<port>-exec-<n>.
        assertFalse(block.group(1).contains("exec-"), block.group(1));
        // The request appears as its path and method, the token header's value is masked, and the
        // file appears only as its filename. Neither the token nor the file content may show up
        // anywhere in the line.
        String params = block.group(2);
        assertTrue(params.startsWith("[\"ann\",入参为HTTP请求:[请求路径为:/api/greet,请求方法为：POST,"), params);
        assertTrue(params.contains("token:******"), params);
        assertTrue(params.endsWith("{\"filename\":\"up.txt\"}]"), params);
        assertFalse(params.contains("api-token") || params.contains("FILE-CONTENT"), params);
    }
}
