// Stand-in for GoldenEye's open callback (co.infinum.goldeneye.InitCallback).
package co.infinum.goldeneye;

public abstract class InitCallback {
    public abstract void onError(Throwable t);
}
