/*
 * Starts coroutines by intercepting their continuation and resuming it with Unit through the
 * cancellable dispatch helpers. If starting throws, the failure is first delivered to the
 * completion continuation as a failed Result and then rethrown to the caller, so both sides see
 * it.
 */
package coroutines;

import continuation.Continuation;

import core.Result;
import core.ResultKt;
import core.Unit;

import dispatch.CancellableKt;

import functions.ElementTransform;
import functions.SuspendBlock;

import intrinsics.IntrinsicsKt;

public abstract class CoroutineStartersKt {
   // Resumes the completion with the failure and then rethrows it.
   private static final void resumeWithException(Continuation completion, Throwable exception) {
      try {
         Result.Companion companion = Result.Companion;
         completion.resumeWith(Result.create(ResultKt.createFailure(exception)));
         // Throwing inside the try sends the exception through rethrow, which lets it escape
         // without a checked-exception declaration.
         throw exception;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public static final void startCoroutineImmediately(Continuation block, Continuation completion) {
      try {
         // Here block is already a continuation, so it is only intercepted and resumed with Unit.
         Continuation it = IntrinsicsKt.intercepted(block);
         Result.Companion companion = Result.Companion;
         CancellableKt.resumeCancellableWith$default(it, Result.create(Unit.INSTANCE), null, 2, null);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   public static void startCoroutine$default(SuspendBlock block, Object receiver, Continuation completion, ElementTransform onCancellation, int mask, Object unused) {
      // Only bit 4 of mask is read: when it is set, onCancellation is replaced by null. The last
      // argument is ignored.
      if ((mask & 4) != 0) {
         onCancellation = null;
      }

      startCoroutine(block, receiver, completion, onCancellation);
   }

   public static final void startCoroutine(SuspendBlock block, Object receiver, Continuation completion, ElementTransform onCancellation) {
      try {
         // The block is first bound to receiver and completion, then wrapped by the interceptor
         // before it is started.
         Continuation it = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
         Result.Companion companion = Result.Companion;
         CancellableKt.startCoroutineCancellable(it, Result.create(Unit.INSTANCE), onCancellation);
      } catch (Throwable e) {
         resumeWithException(completion, e);
      }

   }

   // Throws any Throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
