/*
 * Stand-in for the host platform's before-operation event; a KDBizException thrown from it
 * cancels the operation.
 */
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {

    private final String operateKey;

    public BeforeDoOperationEventArgs(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }
}
