// Stand-in for the YC video cache library's cache file naming hook (com.yc.videocache).
package com.yc.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
