package ashy.earl.common.task;

import ashy.earl.common.closure.Closure;
import ashy.earl.common.closure.Closure2;

/**
 * Run-and-reply: runs a closure on the loop it is posted to, then hands its result and error to a
 * reply closure on the reply loop (or right away when there is none). Cancelling it cancels the
 * reply too.
 */
public class RarTask extends Task {
    private final Closure<?, ?> mClosure;
    private final Closure2<?, Object, Throwable, ?> mReply;
    private final MessageLoop mReplyLoop;

    @SuppressWarnings("unchecked")
    public <R, E extends Throwable> RarTask(Closure<R, E> closure, Closure2<?, R, E, ?> reply,
            MessageLoop replyLoop) {
        mClosure = closure;
        mReply = (Closure2<?, Object, Throwable, ?>) (Closure2<?, ?, ?, ?>) reply;
        mReplyLoop = replyLoop;
    }

    @Override
    public void run() {
        Object result = null;
        Throwable error = null;
        try {
            result = mClosure.execute();
        } catch (Throwable e) {
            error = e;
        }
        mReply.setParams(result, error);
        if (mReplyLoop == null) {
            mReply.run();
        } else {
            mReplyLoop.postTask(mReply);
        }
    }

    @Override
    protected void onCancelLocked() {
        mReply.cancel();
    }
}
