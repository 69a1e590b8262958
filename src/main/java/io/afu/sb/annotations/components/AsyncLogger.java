/*
 * Builds one multi-line log entry per business call, recording a tracking id, the time, the class
 * and method, the arguments and the result, with values rendered as JSON by Jackson. Since
 * @EnableAsync is active, calls made through the Spring proxy run on an executor thread, so
 * building the entry does not hold up the caller.
 */
package io.afu.sb.annotations.components;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

@Component
@EnableAsync
public class AsyncLogger {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Any failure, such as an argument Jackson cannot serialize, is caught and logged as an error,
     * so one bad value drops the whole entry without reaching the caller.
     */
    @Async
    public void businessLog(final String className, final String methodName, final Object[] params, final Object result, String trackId){
        try {

            ObjectMapper objectMapper = new ObjectMapper();

            StringBuilder sbLog = new StringBuilder();

            // 打印入参
            StringBuilder sbInput = new StringBuilder();
            sbInput.append("[");
            // A null array still yields "[]" in the entry.
            if(params != null){
                for (Object o : params){
                    // An uploaded file is logged only by its original name, as {"filename":...},
                    // with no trailing comma.
                    if (o instanceof MultipartFile) {
                        Map<String, String> map = new HashMap<>();
                        MultipartFile file = (MultipartFile) o;
                        map.put("filename", file.getOriginalFilename());
                        sbInput.append(objectMapper.writeValueAsString(map));
                    } else if (o instanceof HttpServletRequest) {
                        HttpServletRequest request = (HttpServletRequest)o;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("入参为HTTP请求:");
                        stringBuilder.append("[");
                        stringBuilder.append("请求路径为:").append(request.getRequestURI());
                        stringBuilder.append(",");
                        stringBuilder.append("请求方法为：").append(request.getMethod());
                        stringBuilder.append(",");
                        stringBuilder.append("请求头值为：");
                        Enumeration<String> headerKey = request.getHeaderNames();
                        while (headerKey.hasMoreElements()) {
                            String key = headerKey.nextElement();
                            // 不记录认证token的值
                            String value = "token".equalsIgnoreCase(key) ? "******" : request.getHeader(key);
                            stringBuilder.append(key).append(":").append(value);
                        }
                        stringBuilder.append("],");
                        sbInput.append(stringBuilder.toString());
                    } // 过滤HttpServletResponse
                    else if (!(o instanceof HttpServletResponse)) {
                        sbInput.append(objectMapper.writeValueAsString(o)).append(",");
                    }
                }
            }
            sbInput.append("]");

            // The input list is wrapped in brackets again here, so that example reads
            // 输入参数:[[5,"a",]].
            sbLog.append("\r\n")
                    .append("AsyncLogger:********************************start" + "\r\n")
                    .append("跟踪id:[").append(trackId).append("]-")
                    .append("执行时间:[").append(getNow()).append("]\r\n")
                    .append("执行方法:[").append(className).append(".").append(methodName).append("]\r\n")
                    .append("输入参数:[").append(sbInput.toString()).append("]\r\n")
                    .append("返回参数:[").append(null == result ? "" : objectMapper.writeValueAsString(result)).append("]\r\n")
                    .append("AsyncLogger:********************************end" + "\r\n");
            logger.info(sbLog.toString());
        }catch (Exception e){
            logger.error("打印日志出错", e);
        }
    }

    /**
     * The time is taken when this runs, which for the async log is after the logged method
     * returned. A new SimpleDateFormat per call keeps threads from sharing one, as that class is
     * not thread-safe.
     */
    public static String getNow() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(new Date());
    }
}
