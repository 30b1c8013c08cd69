// Stand-in for GoldenEye's camera facing (co.infinum.goldeneye.models.Facing).
package co.infinum.goldeneye.models;

public enum Facing {
    BACK, FRONT, EXTERNAL
}
