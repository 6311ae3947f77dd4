/*
 * Runnable that, when run, calls onComplete on the owning SongAdapter2's listener, and does
 * nothing when that listener is null.
 */
package app.adapters;

public class NotifyCompleteRunnable implements Runnable {

    public final SongAdapter2 owner;

    public NotifyCompleteRunnable(SongAdapter2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (this.owner.listener != null) {
            this.owner.listener.onComplete();
        }
    }
}
