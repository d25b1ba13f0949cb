/*
 * When the owner's ad closes, asks Confirm whether to delete the owner's person, with the owner's
 * request code.
 */
package ixbedex.programmer.my_family;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;

class DeleteAdListener extends AdListener {
    final SelectOptionPersonal owner;

    DeleteAdListener(SelectOptionPersonal owner) {
        this.owner = owner;
    }

    @Override
    public void onAdClosed() {
        Intent i = new Intent(owner, Confirm.class);
        i.putExtra("confirm", "delete_personal");
        i.putExtra("message",
                owner.getResources().getString(R.string.confirm_delete));
        // The owner is not finished here, so its onActivityResult can receive Confirm's answer and
        // do the delete.
        owner.startActivityForResult(i, ShowPersonal.return_confirm);

    }
}
