/*
 * A single-method callback receiving a sender object and untyped arguments.
 */
package SSS.Events;

public interface CallbackSimple
{
	void onCallback(Object _sender, Object _args);
}
