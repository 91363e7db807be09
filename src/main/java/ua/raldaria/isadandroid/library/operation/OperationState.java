package ua.raldaria.isadandroid.library.operation;

/**
 * An Operation can only exist in one of these exclusive states at any
 * given time.
 */
public enum OperationState
{
	/**
	 * Operation has been created, but has not started to do any 
	 * work.
	 */
	INITIALIZED,
	
	/**
	 * Operation has been put into a temporary halted state but not cancelled. 
	 * The operation can be returned to the execution queue and resume execution 
	 * later.
	 */
	PAUSED,
	
	/**
	 * Operation is actively performing its work.
	 */
	ACTIVE,
	
	/**
	 * Operation has completed its work. Operation is no longer in an
	 * active state.
	 */
	COMPLETED,
	
	/**
	 * Operation has encountered an error that stopped it from completing.
	 * Operation is no longer in an active state.
	 */
	FAILED,
	
	/**
	 * Operation has been cancelled by the owner. Operation is no longer 
	 * in an active state.
	 */
	CANCELLED,
	
	/**
	 * Operation is waiting for some other asynchronous operation to complete
	 * before it can continue work.
	 */
	SUSPENDED
}
