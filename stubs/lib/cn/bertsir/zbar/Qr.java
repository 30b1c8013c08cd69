// Stand-in for the ZBar QR scanner fork (cn.bertsir.zbar.Qr): holder of a decoded code.
package cn.bertsir.zbar;

public class Qr {

    public static class ScanResult {
        private final String content;

        public ScanResult(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }
}
