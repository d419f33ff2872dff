/*
 * Holds the chosen operation and scenario in one shared object that getInstance creates on its
 * first call. Values set on one screen stay readable from another until overwritten.
 */
package fenrovio.edu.william;

public class ActionParams {

	private SessionParams.Operation operation;
	private int scenario;
	private static ActionParams actionParams;
	
	public SessionParams.Operation getOperation() {
		return operation;
	}
	public void setOperation(SessionParams.Operation operation) {
		this.operation = operation;
	}
	public int getScenario() {
		return scenario;
	}
	public void setScenario(int scenario) {
		this.scenario = scenario;
	}
	
	public static ActionParams getInstance() {
    	if (actionParams == null) {
    		actionParams = new ActionParams();
    	}
    	return actionParams;
    }
}
