/*
 * Serializable page of items that also carries a total count and whether more items remain to be
 * loaded.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PagingResult<T> implements Serializable{
    public List<T> items;
    /**
     * Defaults to true, so a fresh result assumes more pages exist.
     */
    public boolean itemsLeft = true;

    public int totalCount;
    /**
     * Starts with an empty list rather than null.
     */
    public PagingResult(){
        items = new ArrayList<>();
    }
    public PagingResult(List<T> data, boolean isLeft){
        items = data;
        itemsLeft = isLeft;
    }
}
