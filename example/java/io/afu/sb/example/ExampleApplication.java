package io.afu.sb.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Example host: scans the library (io.afu.sb.annotations) beside its own package.
 */
@SpringBootApplication(scanBasePackages = {"io.afu.sb.annotations", "io.afu.sb.example"})
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
