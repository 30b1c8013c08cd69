/*
 * Builds cache file names from 32 hex digits of an MD5 over the URL without its query, followed by
 * the extension when one is found.
 */
package com.solreren.uicommon.utils;

import com.yc.videocache.file.FileNameGenerator;

import java.math.BigInteger;
import java.security.MessageDigest;

// 视频缓存文件名：去掉地址里的查询参数后取 MD5，保留扩展名，签名变化的同一视频共用缓存
public class MyFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String url) {
        int queryIndex = url.indexOf('?');
        String path = queryIndex < 0 ? url : url.substring(0, queryIndex);
        String extension = "";
        int dotIndex = path.lastIndexOf('.');
        if (dotIndex > path.lastIndexOf('/') && path.length() - dotIndex <= 5) {
            extension = path.substring(dotIndex);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"));
            // %032x pads the leading zeros that BigInteger drops, so the name is always 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest)) + extension;
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the path's hashCode is used instead, and it may be
            // negative.
            return String.valueOf(path.hashCode()) + extension;
        }
    }
}
