/*
 * Contract for showing and hiding the loading, empty, error and success states of a screen.
 */
package com.cyvivio.app.base.recycler;

public interface ILoadingState {
    void showLoadingState();

    void hideLoadingState();

    void showEmptyState();

    void hideEmptyState();

    void showErrorState();

    void hideErrorState();

    void showSuccessState();

    void hideSuccessState();
}
