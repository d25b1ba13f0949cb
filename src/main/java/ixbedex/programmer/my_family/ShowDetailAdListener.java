/*
 * When the owner's ad closes, opens ShowPersonal for the owner's personal_id and finishes the
 * owner.
 */
package ixbedex.programmer.my_family;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class ShowDetailAdListener extends AdListener {
    final SelectOptionPersonal owner;

    ShowDetailAdListener(SelectOptionPersonal owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        Intent intent = new Intent(owner, ShowPersonal.class);
        intent.putExtra("personal_id", owner.personal_id);
        owner.startActivity(intent);
        owner.finish();
    }
}
