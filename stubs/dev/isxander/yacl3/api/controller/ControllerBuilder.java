// Stand-in for YACL's ControllerBuilder: builds the controller that edits one option.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;

public interface ControllerBuilder<T> {
    Controller<T> build();
}
