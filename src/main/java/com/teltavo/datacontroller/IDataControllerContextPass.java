package com.teltavo.datacontroller;

/**
 * Interface that deals with getting and setting the UserContext for a
 * given IDataController object.
 *
 */
public interface IDataControllerContextPass {
    /**
     * The factory calls this once on every controller, just before returning it.
     */
    void setContext(IDataControllerContext context);
    IDataControllerContext getContext();
}
