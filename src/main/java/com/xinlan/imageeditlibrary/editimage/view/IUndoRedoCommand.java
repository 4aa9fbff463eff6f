/*
 * Undoable command contract, with callbacks when the command is dropped from either stack.
 */
package com.xinlan.imageeditlibrary.editimage.view;

/**
 * 可撤销恢复的命令接口
 */
public interface IUndoRedoCommand {
    boolean canUndo();

    boolean canRedo();

    void undo();

    void redo();

    //撤销列表中删除
    void onDeleteFromUndoStack();

    //恢复列表中删除
    void onDeleteFromRedoStack();
}
