// Stand-in for GoldenEye's camera description (co.infinum.goldeneye.models.CameraInfo).
package co.infinum.goldeneye.models;

public class CameraInfo {
    private final String id;
    private final Facing facing;

    public CameraInfo(String id, Facing facing) {
        this.id = id;
        this.facing = facing;
    }

    public String getId() {
        return id;
    }

    public Facing getFacing() {
        return facing;
    }
}
