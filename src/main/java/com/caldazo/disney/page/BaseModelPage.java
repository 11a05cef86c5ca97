package com.caldazo.disney.page;

import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.walkr.holder.ItemHolder;

public abstract class BaseModelPage extends ItemHolder {
    @Override
    protected void onRecycle() {    // override this when used
    }

    @Override
    protected void bind(Object model) {
        // Every model given to this holder must be a BaymaxModel; anything else throws
        // ClassCastException before the subclass sees it.
        bind((BaymaxModel) model);
    }

    /**
     * A substitute of bind(Object) but parameter in type of BaymaxModel
     */
    protected abstract void bind(BaymaxModel model);
}
