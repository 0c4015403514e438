/*
 * Describes a named feeling with an image code. The feeling name doubles as the entity id, so
 * getId/setId and getFeelingName/setFeeling read and write the same field.
 */
package drataren.workmates.social.models;

import java.io.Serializable;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.utilities.StringHelper;

public class Feeling extends EntityBase<String> implements Serializable {
    private String feeling;
    private String imgCode;


    @Override
    public String getId() {
        return feeling;
    }

    @Override
    public void setId(String id) {
        this.feeling = id;
    }

    public Feeling() {
    }

    public Feeling(String feeling, String imgCode) {
        this.feeling = feeling;
        this.imgCode = imgCode;
    }

    public String getFeelingName() {
        return feeling;
    }

    public String getImg() {
        return imgCode;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public void setImgCode(String imgCode) {
        this.imgCode = imgCode;
    }

    @Override
    public boolean equals(Object o) {
        Feeling temp = o instanceof Feeling ? (Feeling) o : null;
        // && binds before ||, so two feelings are equal when their names match by
        // StringHelper.equals; otherwise the base class equality decides.
        return temp != null && StringHelper.equals(feeling, temp.feeling) || super.equals(o);
    }
}
