/*
 * A row model whose equals and hashCode use only type, text and the organization's id. Expanding
 * or checking a row, or changing selectedSize, therefore never makes it unequal to its earlier
 * self. Two rows that hold different Organization objects with the same id count as equal.
 */
package drataren.workmates.social.models;

import java.util.Objects;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;

/**
 * A row of the restrict-posting list: a section header (organization null, text set) or one
 * organization of that section.
 */
public class RestrictOrgUIModel extends DetectableChangeEntity {
    public final String text;
    public final Organization organization;
    public final PostingType type;
    public final int order;
    /**
     * These mutable flags and the count are view state and are left out of equals and hashCode.
     */
    public boolean isShow;
    public boolean isExpand;
    public boolean isChecked;
    public int selectedSize;

    public RestrictOrgUIModel(String text, Organization organization, PostingType type, int order, boolean isShow) {
        this.text = text;
        this.organization = organization;
        this.type = type;
        this.order = order;
        this.isShow = isShow;
    }

    /**
     * The shorter constructor leaves isExpand false.
     */
    public RestrictOrgUIModel(String text, Organization organization, PostingType type, int order, boolean isShow, boolean isExpand) {
        this(text, organization, type, order, isShow);
        this.isExpand = isExpand;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RestrictOrgUIModel)) return false;
        RestrictOrgUIModel other = (RestrictOrgUIModel) obj;
        return type == other.type && Objects.equals(text, other.text)
                && Objects.equals(organization == null ? null : organization.id, other.organization == null ? null : other.organization.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, text, organization == null ? null : organization.id);
    }
}
