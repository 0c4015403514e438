package drataren.workmates.shared.business;

import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.shared.utilities.StringHelper;

public class EntityHelper {
    /**
     * Whether both entities are present and have the same id.
     */
    public static boolean isSame(EntityBase<String> entity1, EntityBase<String> entity2) {
        return entity1 != null && entity2 != null && !StringHelper.isEmpty(entity1.getId())
                && StringHelper.equals(entity1.getId(), entity2.getId());
    }
}
