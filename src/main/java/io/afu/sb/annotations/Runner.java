/*
 * Empty program entry point; main ignores its arguments.
 */
package io.afu.sb.annotations;

public class Runner {
    public static void main(String[] args) {
    }
}
