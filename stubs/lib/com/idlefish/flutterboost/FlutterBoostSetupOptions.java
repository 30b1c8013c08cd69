// Stand-in for FlutterBoost's FlutterBoostSetupOptions: the engine start options (shell arguments).
package com.idlefish.flutterboost;

public class FlutterBoostSetupOptions {
    private final String[] shellArgs;

    private FlutterBoostSetupOptions(Builder builder) {
        shellArgs = builder.shellArgs;
    }

    public String[] shellArgs() {
        return shellArgs;
    }

    public static class Builder {
        private String[] shellArgs;

        public Builder shellArgs(String[] shellArgs) {
            this.shellArgs = shellArgs;
            return this;
        }

        public FlutterBoostSetupOptions build() {
            return new FlutterBoostSetupOptions(this);
        }
    }
}
