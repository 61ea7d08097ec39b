package com.iqiyi.game.bingo.net;

/**
 * Callback that turns every failure into an ApiException before passing it to subclasses.
 */
public abstract class JsonCallback<T> extends a0g5s8AUx.h<T> {

    /**
     * explain error info
     * @param throwable the exception object
     */
    @Override
    public void a(Throwable throwable) {
        // Exceptions that are already mapped are passed on as they are so their code is kept.
        if(throwable instanceof ErrorMapper.ApiException) {
            onApiError((ErrorMapper.ApiException) throwable);
        } else {
            onApiError(ErrorMapper.toApiException(throwable));
        }
    }

    public abstract void onApiError(ErrorMapper.ApiException throwable);

    @Override
    public void a_() {
    }

    @Override
    public void g_() {
        super.g_();
    }

}
