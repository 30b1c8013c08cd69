/*
 * Rates the link to a host by running a single ping. Only if the ping command cannot be run does
 * it time an isReachable check instead.
 */
package com.solreren.base;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtils {
    private static final Pattern RTT_PATTERN = Pattern.compile("time[=<]([\\d.]+) ?ms");
    private static final int TIMEOUT_MS = 1000;

    // ping 一次设备，按往返时间给出 good / normal / bad，不通为 bad
    public static String parseRTT(String ip) {
        double rtt = -1;
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-W", "1", ip});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    Matcher matcher = RTT_PATTERN.matcher(line);
                    if (matcher.find()) {
                        // Matches text such as "time=12.3 ms" or "time<1ms". The last matching
                        // line wins, and with no match rtt stays -1.
                        rtt = Double.parseDouble(matcher.group(1));
                    }
                }
            }
            process.waitFor();
        } catch (Exception e) {
            // 没有 ping 命令时用 isReachable 计时
            try {
                long start = System.currentTimeMillis();
                // The clock starts before the name lookup, so the measured time is only a rough
                // round trip.
                if (InetAddress.getByName(ip).isReachable(TIMEOUT_MS)) {
                    rtt = System.currentTimeMillis() - start;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Thresholds: 23.4 gives good, anything from 100 to 500 inclusive gives normal, and 600 or
        // no reply at all gives bad.
        if (rtt < 0 || rtt > 500) {
            return "bad";
        }
        return rtt < 100 ? "good" : "normal";
    }
}
