package usertag;

import sdk.facade.UserTagData;

/** The user's tag data changed. */
public interface UserTagListener {
    void onUserTagDataChanged(UserTagData userTagData);
}
