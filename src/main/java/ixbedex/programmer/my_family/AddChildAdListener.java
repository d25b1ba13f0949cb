/*
 * When the ad shown by a SelectOptionPersonal screen closes, opens AddPersonal to add a child
 * using the owner's add_child_by and last_name, then finishes the owner.
 */
package ixbedex.programmer.my_family;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class AddChildAdListener extends AdListener {
    final SelectOptionPersonal owner;

    AddChildAdListener(SelectOptionPersonal owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(owner, AddPersonal.class);
        // Sends -1 for parent_of and wife_of, the same extras the add-child touch handler in
        // SelectOptionPersonal sends.
        intent.putExtra("parent_of", -1);
        intent.putExtra("wife_of", -1);
        intent.putExtra("child_of", owner.add_child_by);
        intent.putExtra("last_name", owner.last_name);
        owner.startActivity(intent);
        owner.finish();

    }
}
