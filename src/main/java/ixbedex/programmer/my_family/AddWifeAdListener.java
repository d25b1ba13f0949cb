/*
 * When the owner's ad closes, opens AddPersonal to add a spouse of the owner's person, forwarding
 * its isMale flag and last name, then finishes the owner.
 */
package ixbedex.programmer.my_family;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class AddWifeAdListener extends AdListener {
    final SelectOptionPersonal owner;

    AddWifeAdListener(SelectOptionPersonal owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(owner, AddPersonal.class);
        intent.putExtra("parent_of", -1);
        intent.putExtra("wife_of", owner.personal_id);
        intent.putExtra("child_of", -1);
        // isMale is passed only in the spouse flow; the parent and child flows do not send it.
        intent.putExtra("isMale", owner.isMale);
        intent.putExtra("last_name", owner.last_name);
        owner.startActivity(intent);
        owner.finish();

    }
}
