package drataren.workmates.shared.model;

import java.io.Serializable;

/**
 * Serializable holder of four floats, mx, my, lx and ly.
 */
public class SignatureModel implements Serializable {
    public float mx, my;
    public float lx, ly;

    public SignatureModel() { }
    /**
     * Arguments come in the order lx, ly, mx, my, which differs from the field declaration order.
     */
    public SignatureModel(float lx, float ly, float mx, float my) {
        this.lx = lx;
        this.ly = ly;
        this.mx = mx;
        this.my = my;
    }
}
