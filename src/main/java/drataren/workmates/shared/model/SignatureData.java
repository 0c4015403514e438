/*
 * Serializable wrapper around a single signature string.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;

public class SignatureData implements Serializable {
    public String signature;

    public SignatureData(String signature) {
        this.signature = signature;
    }
}
