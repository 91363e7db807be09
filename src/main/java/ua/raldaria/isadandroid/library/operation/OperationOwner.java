package ua.raldaria.isadandroid.library.operation;

/**
 * An Operation can be owned by another object, such as a Folio. This interface
 * provides callbacks for when an operation is about to perform work and when it
 * completes so that the owner can add it to a collection of current operations 
 * and remove from that collection when it is complete.
 */
public interface OperationOwner
{
	/**
	 * Called when the Operation is about the perform work, allowing for the appropriate UI
	 * to be displayed or custom properties to be bound to the UI. Operations may call this 
	 * method, although it is safe to call more than once in cases where the operation needs
	 * to perform multiple stages of work. However, it is not recommended to do so.
	 * 
	 * @param operation Operation that is about to perform work
	 */
	void registerOperation(Operation<?> operation);
	
	/**
	 * Called when the Operation has completed, allowing for the appropriate UI
	 * to be hidden or custom properties to be unbound to the UI. Operations MUST call
	 * this method!
	 * 
	 * @param operation Operation that is completed.
	 */
	void operationComplete(Operation<?> operation);
	
}
