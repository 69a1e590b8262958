/*
 * Spring AOP aspect that guards each method marked with Permission. For every call it takes the
 * servlet request bound to the current thread, reads the token header and the request URI, and
 * asks the injected AuthService whether that token may use that URI. A refusal becomes a 401 JSON
 * body written straight to the response. The refusal can be a false result or a BaseException from
 * the service. A missing or empty token, or no bound request, throws BaseException to the caller
 * instead.
 */
package io.afu.sb.annotations.auth.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import io.afu.common.constant.ConstantEnum;
import io.afu.common.dto.BaseRespDto;
import io.afu.common.exception.BaseException;
import io.afu.sb.annotations.auth.Permission;
import io.afu.sb.annotations.components.AuthService;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class PermissionImpl {

    Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    AuthService authService;

    /**
     * Matches methods carrying the Permission annotation; the empty body only names the pointcut
     * for the advice below.
     */
    @Pointcut("@annotation(io.afu.sb.annotations.auth.Permission)")
    private void cutPermission(){}


    @Around("cutPermission()")
    public Object doPermission(ProceedingJoinPoint point) throws Throwable{
        // 获取注解
        MethodSignature ms = (MethodSignature) point.getSignature();
        Method method = ms.getMethod();
        Permission checkToken = method.getAnnotation(Permission.class);

        // 获取请求头和响应
        ServletRequestAttributes requestAttributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        // Null when the call runs outside a servlet request thread, so there is no header to read.
        if(requestAttributes == null) {
            throw new BaseException(ConstantEnum.API_HAS_NO_PERMISSION);
        }

        HttpServletRequest request = requestAttributes.getRequest();
        HttpServletResponse response = requestAttributes.getResponse();

        String token = request.getHeader("token");
        String uri = request.getRequestURI();
        // Both null and "" fall to the else branch, which throws instead of writing the 401 body.
        if(token != null && !token.equals("")) {
            try {
                boolean stat = authService.checkUserAuthActionByUserToken(token, uri);

                // A false result becomes the same exception type the service may throw, so both
                // reach the catch and produce one response shape.
                if (!stat) {
                    throw new BaseException(ConstantEnum.API_HAS_NO_PERMISSION);
                }
            } catch (BaseException e) {
                flushOut(response, e, HttpServletResponse.SC_UNAUTHORIZED);
                // The 401 body is written, so the caller gets null and the method does not run.
                return null;
            }
            // Outside the try, so the annotated method's own exceptions reach the caller unchanged.
            return point.proceed();
        }else {
            throw new BaseException(ConstantEnum.API_HAS_NO_PERMISSION);
        }
    }

    /**
     * Status, UTF-8 encoding and content type are set before the body is written so they reach the
     * client. The body is the JSON of BaseRespDto.fail. It uses getOutputStream, so getWriter must
     * not already have been used on this response.
     */
    private void flushOut(HttpServletResponse response, BaseException e, Integer statusCode) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();

        response.setStatus(statusCode);
        response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
        response.setContentType("application/json");

        String result = objectMapper.writeValueAsString(BaseRespDto.fail(e));
        logger.info("数据为：" + result);

        OutputStream os = response.getOutputStream();
        os.write(result.getBytes(StandardCharsets.UTF_8.toString()));
        os.flush();
    }


    /**
     * Writes the same JSON body as the three-argument form but leaves the status as it already was
     * on the response.
     */
    private void flushOut(HttpServletResponse response, BaseException e) throws IOException {
        ObjectMapper objectMapper = new ObjectMapper();
        response.setCharacterEncoding(StandardCharsets.UTF_8.toString());
        response.setContentType("application/json");

        String result = objectMapper.writeValueAsString(BaseRespDto.fail(e));
        logger.info("数据为：" + result);

        OutputStream os = response.getOutputStream();
        os.write(result.getBytes(StandardCharsets.UTF_8.toString()));
        os.flush();
    }
}
