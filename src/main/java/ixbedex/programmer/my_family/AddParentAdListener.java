/*
 * When the ad shown by a SelectOptionPersonal screen closes, opens AddPersonal to add a parent of
 * the owner's person, passes the last name, then finishes the owner.
 */
package ixbedex.programmer.my_family;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class AddParentAdListener extends AdListener {
    final SelectOptionPersonal owner;

    AddParentAdListener(SelectOptionPersonal owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(owner, AddPersonal.class);
        // The new person becomes a parent of personal_id; wife_of and child_of are sent as -1.
        intent.putExtra("parent_of", owner.personal_id);
        intent.putExtra("wife_of", -1);
        intent.putExtra("child_of", -1);
        intent.putExtra("last_name", owner.last_name);
        owner.startActivity(intent);
        owner.finish();
    }
}
